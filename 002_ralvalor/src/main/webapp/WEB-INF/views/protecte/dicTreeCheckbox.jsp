<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择字典</title></head>
<body>
<ul id="tree"></ul>
<script>
    // 多级字典多选：按 parentCode 组成树，checked 的已选中
    var dices = ${dicTree};
    function children(code, ul) {
        dices.filter(function (d) { return d.parentCode === code; }).forEach(function (d) {
            var li = document.createElement('li');
            li.innerHTML = '<label><input type="checkbox" name="dic" value="' + d.code + '"' + (d.checked ? ' checked' : '')
                + '/>' + d.name + '</label><ul></ul>';
            ul.appendChild(li);
            children(d.code, li.lastChild);
        });
    }
    if (dices.length) children(dices[0].rootCode, document.getElementById('tree'));
</script>
</body>
</html>
