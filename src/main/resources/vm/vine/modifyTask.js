// 修改任务：与新建任务同一表单，以请求的ttId载入任务，选中已用的报表，保存到modifyTaskDo.ajax
$!{include("/vm/vine/newTask.js")}
