// Stand-in for the Weibo SDK: the media part of a Weibo message.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
