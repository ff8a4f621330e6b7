/*
 * Finds a subsystem's extension bean by reading the setting ssId.slotType and fetching the bean
 * with that id from Spring. For ssId X and flowSwitch, the key is X.flowSwitch.
 */
package jes.subsystem.s;

import jes.pub.runtime.JesConfig;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 子系统的扩展槽：配置&lt;ssId&gt;.&lt;槽类型&gt;指定的Spring bean
 */
@Service
public class SlotManager {

	public enum SlotType {
		flowSwitch
	}

	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * @return 配置的bean，未配置时为null
	 */
	public Object getBean(String ssId, SlotType type) {
		String beanId = JesConfig.getConfigValue(ssId + "." + type.name(), null);
		// A blank or missing setting yields null. A setting that names an unknown bean makes
		// getBean throw.
		return StringUtil.isBlank(beanId) ? null : applicationContext.getBean(beanId);
	}
}
