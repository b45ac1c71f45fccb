// Stand-in for Tencent location: a request's options; none are read, so a null request means the same.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
}
