// Stand-in for the old Sina Weibo client: the parameters of a request.
package com.jallero.partner.sinaweibo;

public class WeiboParameters {
}
