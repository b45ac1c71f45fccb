// Stand-in for the old Sina Weibo client: an error of the sign-in dialog.
package com.jallero.partner.sinaweibo;

public class DialogError extends Throwable {
}
