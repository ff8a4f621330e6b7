<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>jes vine</title><script src="vine.js"></script></head>
<body><script>${content}</script></body>
</html>
