<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>提示</title></head>
<body>
<p>${msg}（编码：<c:out value="${code}"/>）</p>
<p><a href="index.do">返回字典管理</a></p>
</body>
</html>
