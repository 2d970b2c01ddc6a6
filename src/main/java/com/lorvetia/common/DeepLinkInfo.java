/*
 * Plain data holder for a deep link: the URL, three optional parameters and whether the link was
 * deferred; toString prints every field for logging.
 */
package com.lorvetia.common;

public class DeepLinkInfo {
    public String url;
    public String param1;
    public String param2;
    public String param3;
    public boolean isDeferred;

    public String toString()
    {
        return "DeepLinkInfo{" +
                "url='" + url + '\'' +
                ", param1='" + param1 + '\'' +
                ", param2='" + param2 + '\'' +
                ", param3='" + param3 + '\'' +
                ", isDeferred=" + isDeferred +
                '}';
    }
}
