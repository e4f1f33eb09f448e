<%@ page contentType="text/html" %><% response.sendRedirect(request.getContextPath() + "/home.do"); %>
