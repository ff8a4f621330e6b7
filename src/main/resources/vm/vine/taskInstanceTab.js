// 任务实例页：各任务页面的页签，下面是任务实例面板（taskInstance.js）
document.body.append(vine.el('p', {}, [
	vine.el('a', { href: 'taskList.do?' + vine.params({ f: '*.T0101.query', ssId: $!{jsonFromObject(ssId)} }), textContent: '任务列表' }), ' | ',
	vine.el('b', { textContent: '任务实例' }), ' | ',
	vine.el('a', { href: 'taskCalendar.do?' + vine.params({ f: '*.0302', ssId: $!{jsonFromObject(ssId)} }), textContent: '任务日历' })]));
$!{panel}
