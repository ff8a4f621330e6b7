/*
 * Base of the integration tests: it starts the program's Spring XML contexts as a web application.
 * Before every test it rebuilds MockMvc, truncates every table and clears four caches, so each
 * test starts from an empty schema and may then load the example subsystem. Helpers issue GET
 * requests that must answer 200, poll for the end of a background send and count rows.
 */
package jes;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.List;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.CacheUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * The program's Spring XML over an empty in-memory database, called through MockMvc.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = { "classpath:applicationContext.xml", "classpath:spring-mvc.xml" })
public abstract class VineTestSupport {
	@Autowired
	protected WebApplicationContext wac;
	// Rebuilt before each test together with jdbc, so subclasses may use either only from their
	// own @Before methods onward.
	protected MockMvc mvc;
	protected JdbcTemplate jdbc;

	@Before
	public void emptyDatabase() {
		// The UTF-8 filter with forcing on keeps Chinese parameters and answers intact both ways.
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(new CharacterEncodingFilter("UTF-8", true)).build();
		jdbc = JdbcSupportDAO.getJdbcTemplate();
		// Truncating every table of schema PUBLIC means a table added to the schema is emptied
		// without changing this list.
		for (String table : jdbc.queryForList("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = 'PUBLIC'", String.class)) {
			jdbc.execute("TRUNCATE TABLE " + table);
		}
		// These caches keep values read from rows of an earlier test, which truncation does not
		// reach. The tests also clear FLOW themselves after editing checks or triggers.
		for (String cache : new String[] { "FLOW", "vine_task_define", "jes_inst", "VINE_TRIGGER_EXPRESS" }) {
			CacheUtil.clearCache(cache);
		}
	}

	/** the README's example subsystem DIS: institutions HQ, B1, B2, reports R1, R2, flow DIS_FLOW */
	protected void loadExample() {
		// The path is resolved against the working directory, so the tests must run from the
		// project root. With both flags false, any failing statement fails the test.
		new ResourceDatabasePopulator(false, false, "UTF-8", new FileSystemResource("examples/subsystem-dis.sql")).execute(jdbc.getDataSource());
	}

	/** request parameters as name, value, name, value ... */
	protected static MockHttpServletRequestBuilder with(MockHttpServletRequestBuilder request, String... params) {
		// Parameters come in name/value pairs; an odd count makes the last name read past the
		// array and throw.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return request;
	}

	protected MvcResult perform(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request).andExpect(status().isOk()).andReturn();
	}

	/** the text of a GET answer */
	protected String call(String url, String... params) throws Exception {
		return perform(with(get(url), params)).getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	/** the status of the instance once its background send has ended */
	protected String sent(String ttId) throws Exception {
		// Polls at most 100 times at 100 ms, about ten seconds, and reads only the first row. An
		// absent row counts as still sending, and the fixed answer "still sending" makes a timeout
		// visible in the failed assertion.
		for (int i = 0; i < 100; i++) {
			List<String> status = jdbc.queryForList("select TASK_STATUS from vine_task_instance where TASK_TEMPLATE_ID = ?", String.class, ttId);
			if (!status.isEmpty() && !"checking".equals(status.get(0)) && !"sending".equals(status.get(0))) {
				return status.get(0);
			}
			Thread.sleep(100);
		}
		return "still sending";
	}

	protected int count(String sql, Object... args) {
		// queryForObject needs exactly one row, which a count(*) query always gives.
		return jdbc.queryForObject(sql, Integer.class, args);
	}
}
