/*
 * Tests IpLocalizer's lookup of province and city for an IP address given as dotted text, as a
 * number or through a servlet request. It also tests IpUtil's conversion between dotted addresses
 * and longs.
 */
package org.eldanex.util.ip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class IpLocalizerTest {

    @Test
    public void searchFindsTheNarrowestRange() {
        assertArrayEquals(new String[] {"广东省", "广州市"}, IpLocalizer.search("58.1.2.3"));
        assertArrayEquals(new String[] {"广东省", "深圳市"}, IpLocalizer.search("58.16.2.3"));
        assertArrayEquals(new String[] {"上海市", "上海市"}, IpLocalizer.search(IpUtil.ip2Long("202.96.63.255")));
        // An address that falls in no range gives null.
        assertNull(IpLocalizer.search("100.1.2.3"));
        assertEquals("1.0.1", IpLocalizer.getVersion());
    }

    @Test
    public void searchLooksUpTheRemoteAddressOfARequest() {
        // A dynamic proxy serves as the request: only getRemoteAddr answers, and every other
        // method returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getRemoteAddr") ? "127.0.0.1" : null;
                    }
                });
        assertArrayEquals(new String[] {"本机地址", "本机地址"}, IpLocalizer.search(request));
    }

    @Test
    public void ipUtilConvertsBothWays() {
        assertEquals(3395289346L, IpUtil.ip2Long("202.96.1.2"));
        assertEquals("202.96.1.2", IpUtil.getIp(3395289346L));
        // Leading zero octets must survive the round trip.
        assertEquals("0.0.1.2", IpUtil.getIp(IpUtil.ip2Long("0.0.1.2")));
    }
}
