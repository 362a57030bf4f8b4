/*
 * Serves a JPEG verification-code image for GET requests, keeping one VerifyCode per session
 * attribute and reusing it across requests. The path after the servlet path picks the attribute
 * name and can set foreground color, background color, style and length on that object before its
 * image is encoded into the response.
 */
package org.eldanex.util.verify;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class VerifyCodeServlet extends HttpServlet {

    /**
     * 响应类型
     */
    private static final String CONTENT_TYPE = "image/jpeg";
    /**
     * 指定保存在session中的名字
     */
    private static final String SESSION_NAME = "verifyString";
    /**
     * 参数名称 颜色
     */
    private static final String COLOR_PARAM_NAME = "color";

    /**
     * 接受默认的请求方式,写出图片
     * 
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // 没有缓存
        response.setHeader("Pragma", "No-cache");
        // 无缓存
        response.setHeader("Cache-Control", "no-cache");
        // 立即过期
        response.setDateHeader("Expires", 0);

        // 路径格式: servletPath/session名/前景色/背景色/样式/长度
        String uri = request.getRequestURI();
        // Splitting the URI on the servlet path (used as a regex) leaves the trailing segments in
        // parts[1]; e.g. "/app/verify/code/red" split on "/verify" gives "/code/red", so params
        // becomes ["", "code", "red"].
        String[] parts = uri.split(request.getServletPath());
        String parameter = parts.length > 1 ? parts[1] : "";
        String[] params = parameter.split("/");
        String sessionName = params.length > 1 ? params[1] : null;
        // A missing or empty name segment falls back to the default attribute name.
        if (null == sessionName || sessionName.equals("")) {
            sessionName = SESSION_NAME;
        }
        // 与该用户关联的session,如果没有就创建一个
        HttpSession session = request.getSession(true);
        VerifyCode verifyCode = (VerifyCode) session.getAttribute(sessionName);
        // The object is created only once per attribute name, so colors, style and length set by
        // one request stay in effect for later requests in the same session.
        if (verifyCode == null) {
            verifyCode = new VerifyCode();
            session.setAttribute(sessionName, verifyCode);
        }
        if (params.length >= 3)
            verifyCode.setFColor(params[2]);
        if (params.length >= 4)
            verifyCode.setBColor(params[3]);
        // A non-numeric style or length throws and is ignored, keeping the object's previous
        // value.
        if (params.length >= 5) {
            try {
                verifyCode.setStyle(Integer.valueOf(params[4]));
            } catch (Exception e) {
            }
        }
        if (params.length >= 6) {
            try {
                verifyCode.setLength(Integer.valueOf(params[5]));
            } catch (Exception e) {
            }
        }
        // 类型为jpg
        response.setContentType(CONTENT_TYPE);

        // 得到输出流
        ServletOutputStream out = response.getOutputStream();
        // 获取jpg文件的编码器
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
        // The image is built from the session object's current settings at the time of this call.
        encoder.encode(verifyCode.getImage());
        out.flush();
        out.close();
    }

}
