/*
 * Builds a subsystem's frequency choices as code/name maps. The list comes from the setting
 * ssId.FREQUENCE; when that is blank, every FrequenceType is used in declaration order.
 */
package jes.tools.frequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.JesConfig;
import jes.utils.StringUtil;

/**
 * 子系统界面可选的任务频度
 */
public class FrequenceModel {

	/**
	 * @return 每项含code、name；频度取自配置&lt;ssId&gt;.FREQUENCE（逗号分隔），未配置时为全部频度
	 */
	public static List<Map<String, String>> getFreqs(String ssId) {
		String codes = JesConfig.getConfigValue(ssId + ".FREQUENCE", null);
		List<FrequenceType> types = new ArrayList<FrequenceType>();
		if (StringUtil.isBlank(codes)) {
			for (FrequenceType type : FrequenceType.values()) {
				types.add(type);
			}
		} else {
			// Codes are trimmed, unknown codes are skipped, and repeats are kept. For example, "M,
			// Q,X,M" gives month, quarter, month.
			for (String code : codes.split(",")) {
				FrequenceType type = FrequenceType.getTypeByString(code.trim());
				if (null != type) {
					types.add(type);
				}
			}
		}
		List<Map<String, String>> freqs = new ArrayList<Map<String, String>>();
		for (FrequenceType type : types) {
			Map<String, String> freq = new HashMap<String, String>();
			freq.put("code", type.getCode());
			freq.put("name", type.getName());
			freqs.add(freq);
		}
		return freqs;
	}
}
