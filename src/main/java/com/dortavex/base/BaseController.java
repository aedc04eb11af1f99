/*
 * Builds Result response objects for subclass controllers; renderSuccess overloads default to code
 * 1, renderError overloads to -1, and helpers read the current servlet request.
 */
package com.dortavex.base;

import com.dortavex.base.common.entity.web.Result;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class BaseController {

	/**
	 * Sets success to true explicitly; renderError never sets it, leaving Result's own default.
	 */
	public Object renderSuccess(Integer code, String msg, Object obj) {
		Result result = new Result();
		result.setSuccess(true);
		result.setMsg(msg);
		result.setCode(code);
		result.setObj(obj);
		return result;
	}

	public Object renderSuccess() {
		return renderSuccess(1, "操作成功", null);
	}

	/**
	 * A String argument binds here rather than to the Object overload, so the message is also
	 * returned as obj.
	 */
	public Object renderSuccess(String msg) {
		return renderSuccess(1, msg, msg);
	}

	public Object renderSuccess(Object obj) {
		return renderSuccess(1, "操作成功", obj);
	}

	public Object renderSuccess(String msg, Object obj) {
		return renderSuccess(1, msg, obj);
	}

	public Object renderSuccess(Integer code, String msg) {
		return renderSuccess(code, msg, null);
	}

	public Object renderError(Integer code, String msg, Object obj) {
		Result result = new Result();
		result.setMsg(msg);
		result.setCode(code);
		result.setObj(obj);
		return result;
	}

	public Object renderError() {
		return renderError(-1, "操作失败", null);
	}

	/**
	 * As in renderSuccess(String), the message doubles as obj.
	 */
	public Object renderError(String msg) {
		return renderError(-1, msg, msg);
	}

	public Object renderError(Object obj) {
		return renderError(-1, "操作失败", obj);
	}

	public Object renderError(String msg, Object obj) {
		return renderError(-1, msg, obj);
	}

	public Object renderError(Integer code, String msg) {
		return renderError(code, msg, null);
	}

	/**
	 * Reads the "userId" request attribute, which must be set earlier in the request; a non-String
	 * value fails the cast.
	 */
	public String getUserId() {
		return (String) getRequest().getAttribute("userId");
	}

	/**
	 * Only works on a request-bound thread; elsewhere getRequestAttributes returns null.
	 */
	protected HttpServletRequest getRequest() {
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }
}
