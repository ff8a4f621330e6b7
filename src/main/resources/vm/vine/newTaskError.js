// 子系统没有任务定义（vine_task_define）时不能新建或修改任务
alert('子系统' + $!{jsonFromObject(ssId)} + '没有任务定义，不能新建或修改任务');
