package org.eldanex.util.ip;

public class IpUtil {
    
    /**
     * 整数转换为IP地址
     */
    public static String getIp(long l) {
        String ip = "";
        String temp = Long.toHexString(l);
        // pad to eight hex digits so each octet has two
        while (temp.length() < 8) {
            temp = "0" + temp;
        }
        ip += Integer.decode("0x" + temp.substring(0, 2));
        ip += "." + Integer.decode("0x" + temp.substring(2, 4));
        ip += "." + Integer.decode("0x" + temp.substring(4, 6));
        ip += "." + Integer.decode("0x" + temp.substring(6, 8));
        return ip;
    }

    /**
     * IP地址为Long类型
     */
    public static long ip2Long(String string) {
        long ip = 0;
        String[] temp = string.split("\\.");
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] != null && !temp[i].equals("")) {
                // Adding the double from Math.pow narrows back to long. A non-numeric part throws
                // NumberFormatException.
                ip += Integer.valueOf(temp[i]) * Math.pow(256, temp.length - i - 1);
            }
        }
        return ip;
    }
}
