/*
 * Gson fills these public fields by name, and a field missing from the reply stays null.
 */
package com.tc.closetshare.model.response;

//클래스 설명 : 서버의 기본 결과 (result: success/fail, message)
public class BaseResponse {
    public String result;
    public String message;
}
