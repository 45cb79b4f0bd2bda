/*
 * Base for web actions. Subclasses turn objects into JSON with one shared Jackson mapper, then
 * write JSON or plain text directly to the servlet response. Both writers go through one private
 * render path that sets UTF-8.
 */
package com.ralvalor.platform.web.action;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action基类：JSON转换及直接输出响应
 */
public abstract class BaseAction {

    /**
     * Shared by every action instance and reused for each conversion.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 对象转为JSON字符串
     */
    protected String toJsonStr(Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // Serialization errors become an unchecked IllegalArgumentException, so callers handle
            // no checked exception.
            throw new IllegalArgumentException("对象转换为JSON出错", e);
        }
    }

    /**
     * 输出JSON（UTF-8）
     */
    protected void renderJson(HttpServletResponse response, String json) {
        render(response, "application/json;charset=UTF-8", json);
    }

    /**
     * 输出文本（UTF-8）
     */
    protected void renderText(HttpServletResponse response, String text) {
        render(response, "text/plain;charset=UTF-8", text);
    }

    private void render(HttpServletResponse response, String contentType, String content) {
        // Content type and encoding are set before the writer is obtained, because the writer's
        // encoding is fixed when it is first obtained.
        response.setContentType(contentType);
        response.setCharacterEncoding("UTF-8");
        try {
            response.getWriter().write(content);
            response.getWriter().flush();
        } catch (IOException e) {
            // Write errors are only logged, so the caller cannot tell that the response was not
            // sent.
            logger.error("输出响应出错", e);
        }
    }
}
