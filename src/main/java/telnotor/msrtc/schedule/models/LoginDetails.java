/*
 * Packs the login credentials into the form fields that MSRTCRestClient.postLoginRequest posts.
 * getUsername reads from the map, so after setLoginParameters replaces the map it reads from the
 * new one.
 */
package telnotor.msrtc.schedule.models;

import java.util.HashMap;
import java.util.Map;

public class LoginDetails {

    private final String USERNAME = "username";
    private final String PASSWORD = "pwd";
    private final String CAPTCHA_STRING = "security";
    private Map<String,String> loginParameters;

    public LoginDetails(String username, String password,String captchaString){
        loginParameters= new HashMap<>();
        loginParameters.put(USERNAME, username);
        loginParameters.put(PASSWORD, password);
        loginParameters.put(CAPTCHA_STRING, captchaString);
        // A constant submit field that is added to every login form.
        loginParameters.put("login","Login");
    }

    public String getUsername(){
        return loginParameters.get(USERNAME);
    }

    public Map<String,String> getLoginParameters(){
        return this.loginParameters;
    }

    public void setLoginParameters(Map<String, String> loginParameters) {
        this.loginParameters = loginParameters;
    }

}
