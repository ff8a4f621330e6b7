/*
 * Resolves the current user id. It prefers the container-authenticated remote user of the request
 * bound to this thread; otherwise it falls back to the login.userId setting, which may be null.
 */
package jes.pub.runtime;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 登录服务的替身（stand-in）：平台的登录服务不在本模块中。
 * 当前请求有容器认证的用户时返回该用户，否则返回jes.properties中的login.userId。
 */
public class LoginManager {

	public static String getUserId() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Outside a servlet request, such as on a scheduler or background thread, no request
		// attributes are bound, so the configured fallback is used.
		if (attributes instanceof ServletRequestAttributes) {
			HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
			if (null != request.getRemoteUser()) {
				return request.getRemoteUser();
			}
		}
		return JesConfig.getConfigValue("login.userId", null);
	}
}
