// 任务实例页：各任务页面的页签，下面是任务实例面板（taskInstance.js）
document.body.append(vine.taskTabs($!{jsonFromObject(ssId)}, '任务实例'));
$!{panel}
