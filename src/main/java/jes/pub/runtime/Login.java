/*
 * Loads every institution once through InstMapper and keeps the map in the CacheUtil cache
 * jes_inst, under the single key jes_inst.
 */
package jes.pub.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

import jes.pub.entity.Inst;
import jes.subsystem.dao.InstMapper;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;

/**
 * 登录相关的公共数据
 */
public class Login {
	private static final String BANK = "jes_inst";

	static {
		// getCacheValue throws for unregistered names, so registration runs in the static block
		// before any lookup.
		CacheUtil.registerCache(BANK, "机构缓存");
	}

	/**
	 * @return 全部机构，以instId为键，首次加载后缓存
	 */
	public static Map<String, Inst> getCachedBank(final InstMapper instMapper) {
		return CacheUtil.getCacheValue(BANK, BANK, new ObjectBuilder<Map<String, Inst>>() {
			public Map<String, Inst> getObject() {
				// LinkedHashMap keeps the mapper's row order. A repeated instId keeps its first
				// position but holds the last row's object.
				Map<String, Inst> bank = new LinkedHashMap<String, Inst>();
				for (Inst inst : instMapper.getAllInst()) {
					bank.put(inst.getInstId(), inst);
				}
				return bank;
			}
		});
	}
}
