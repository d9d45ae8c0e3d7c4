package com.talsania.cuotiben.entity;

/**
 * 验证码登录的返回: {"status":int,"response":{"token":String,"mail":String}}
 */
public class UserLoginMsg {

    private int status;
    private UserMsg response;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserMsg getResponse() {
        return response;
    }

    public void setResponse(UserMsg response) {
        this.response = response;
    }

    public static class UserMsg {
        private String token;
        private String mail;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getMail() {
            return mail;
        }

        public void setMail(String mail) {
            this.mail = mail;
        }
    }
}
