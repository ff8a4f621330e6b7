/* Helpers shared by the page scripts of vm/vine/: requests and plain DOM building. */
var vine = {
	// URLSearchParams of an object; an array value gives one parameter per element
	params: function (values) {
		var params = new URLSearchParams();
		Object.keys(values || {}).forEach(function (key) {
			[].concat(values[key]).forEach(function (v) { if (v != null) params.append(key, v); });
		});
		return params;
	},
	// the answer as JSON when it is JSON, else as text; an HTTP error is thrown
	read: function (response) {
		return response.text().then(function (text) {
			if (!response.ok) throw new Error(response.status + ' ' + text);
			try { return JSON.parse(text); } catch (e) { return text; }
		});
	},
	get: function (url, values) {
		return fetch(url + '?' + vine.params(values)).then(vine.read);
	},
	post: function (url, values) {
		return fetch(url, { method: 'POST', body: vine.params(values) }).then(vine.read);
	},
	postJson: function (url, values, body) {
		return fetch(url + '?' + vine.params(values), { method: 'POST', headers: { 'Content-Type': 'application/json' },
			body: JSON.stringify(body) }).then(vine.read);
	},
	// runs the page script that a .do answer holds; the script finds its request in vine.args
	run: function (url, values) {
		return vine.get(url, values).then(function (script) { vine.args = values; (0, eval)(script); });
	},
	show: function (result) {
		alert(typeof result === 'string' ? result : result instanceof Error ? result.message : JSON.stringify(result));
	},
	el: function (tag, props, children) {
		var node = document.createElement(tag);
		Object.keys(props || {}).forEach(function (key) {
			if (key.indexOf('on') === 0) node.addEventListener(key.substring(2), props[key]);
			else node[key] = props[key];
		});
		(children || []).forEach(function (child) { node.append(child == null ? '' : child); });
		return node;
	},
	button: function (text, onclick) {
		return vine.el('button', { type: 'button', textContent: text, onclick: onclick });
	},
	// paging of a list: the request takes pager.start and pager.limit, its answer calls pager.show(total);
	// pager.el holds the buttons
	pager: function (limit, load) {
		var text = vine.el('span'), pager = { start: 0, limit: limit, total: 0 };
		function page(step) {
			var start = pager.start + step * limit;
			if (start >= 0 && (step < 0 || start < pager.total)) { pager.start = start; load(); }
		}
		pager.show = function (total) { pager.total = total; text.textContent = ' 第' + (pager.start / limit + 1) + '页，共' + total + '条 '; };
		pager.el = vine.el('span', {}, [vine.button('上一页', function () { page(-1); }), text, vine.button('下一页', function () { page(1); })]);
		return pager;
	},
	// the links between the task screens of a subsystem, the current one in bold
	taskTabs: function (ssId, current) {
		var links = [['taskList.do', '*.T0101.query', '任务列表'], ['taskInstanceList.do', '*.T0102.query', '任务实例'], ['taskCalendar.do', '*.0302', '任务日历']];
		return vine.el('p', {}, links.map(function (l) {
			return l[2] === current ? vine.el('b', { textContent: l[2] }) : vine.el('a', { href: l[0] + '?' + vine.params({ f: l[1], ssId: ssId }), textContent: l[2] });
		}).reduce(function (all, link) { return all.concat(all.length ? [' | ', link] : [link]); }, []));
	},
	// columns: [[key, title, html]]; buttons(row) gives the last cell of a row
	table: function (columns, rows, buttons) {
		var head = columns.map(function (c) { return vine.el('th', { textContent: c[1] }); });
		var body = rows.map(function (row) {
			var cells = columns.map(function (c) {
				var cell = {};
				cell[c[2] ? 'innerHTML' : 'textContent'] = row[c[0]] == null ? '' : row[c[0]];
				return vine.el('td', cell);
			});
			if (buttons) cells.push(vine.el('td', {}, buttons(row)));
			return vine.el('tr', {}, cells);
		});
		return vine.el('table', { border: 1 }, [vine.el('tr', {}, head)].concat(body));
	},
	// fields: [[name, label, options, multiple]]; options ([[value, text]]) give a select
	form: function (fields) {
		var inputs = {};
		var rows = fields.map(function (f) {
			var input = f[2] ? vine.el('select', { name: f[0], multiple: f[3] === true },
				f[2].map(function (o) { return vine.el('option', { value: o[0], textContent: o[1] }); })) : vine.el('input', { name: f[0] });
			inputs[f[0]] = input;
			return vine.el('label', {}, [f[1] + ' ', input, ' ']);
		});
		var form = vine.el('form', { onsubmit: function (e) { e.preventDefault(); } }, rows);
		form.values = function () {
			var values = {};
			Object.keys(inputs).forEach(function (name) {
				var input = inputs[name];
				values[name] = input.multiple ? [].filter.call(input.options, function (o) { return o.selected; })
					.map(function (o) { return o.value; }) : input.value;
			});
			return values;
		};
		// sets the fields that values names
		form.fill = function (values) {
			Object.keys(values).filter(function (name) { return inputs[name]; }).forEach(function (name) {
				var v = values[name], input = inputs[name];
				if (input.multiple) [].forEach.call(input.options, function (o) { o.selected = [].concat(v).indexOf(o.value) >= 0; });
				else input.value = v == null ? '' : v;
			});
			return form;
		};
		return form;
	}
};
