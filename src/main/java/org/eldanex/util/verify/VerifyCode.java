/*
 * Makes a captcha. getImage picks length random characters from a set chosen by style, stores them
 * as the current code, and draws them on a fresh image in the foreground colour over a filled
 * background. getCode returns what the last getImage drew, so a caller reads it after that call,
 * and the colour, style and length setters affect only later images.
 */
package org.eldanex.util.verify;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

/**
 * 验证码: 按样式和长度生成随机字符, 并画成图片
 */
public class VerifyCode {

    private static final String DIGITS = "0123456789";
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private Color fColor = Color.BLACK;
    private Color bColor = Color.WHITE;
    private int style = 0;
    private int length = 4;
    /**
     * Stays empty until the first getImage.
     */
    private String code = "";
    private Random random = new Random();

    /**
     * 前景色, 十六进制如 000000; 无法识别时保持原色
     */
    public void setFColor(String color) {
        fColor = toColor(color, fColor);
    }

    /**
     * 背景色, 十六进制如 ffffff; 无法识别时保持原色
     */
    public void setBColor(String color) {
        bColor = toColor(color, bColor);
    }

    /**
     * 样式 0:数字, 1:字母, 其它:数字和字母
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * 最近一次 getImage 生成的验证码
     */
    public String getCode() {
        return code;
    }

    /**
     * 生成新的验证码, 并画成图片
     */
    public BufferedImage getImage() {
        // For example, style 1 draws from the 26 letters, and style 7 from all 36 digits and
        // letters together.
        String chars = style == 0 ? DIGITS : style == 1 ? LETTERS : DIGITS + LETTERS;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        code = sb.toString();

        // Width grows by 15 pixels a character plus 10 of margin: the default 4 characters give an
        // image 70 by 25 pixels.
        BufferedImage image = new BufferedImage(length * 15 + 10, 25, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(bColor);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(fColor);
        g.setFont(new Font("Monospaced", Font.BOLD, 20));
        for (int i = 0; i < code.length(); i++) {
            // Each character sits 15 pixels right of the last, starting at x 5, with its baseline
            // jittered by nextInt(5) - 2 to somewhere between 16 and 20.
            g.drawString(code.substring(i, i + 1), 5 + i * 15, 18 + random.nextInt(5) - 2);
        }
        g.dispose();
        return image;
    }

    private static Color toColor(String color, Color current) {
        try {
            // Parses the text as a base-16 packed RGB value, so ff0000 becomes red; non-hex text,
            // and null, throw NumberFormatException and keep the current colour.
            return new Color(Integer.parseInt(color, 16));
        } catch (NumberFormatException e) {
            return current;
        }
    }
}
