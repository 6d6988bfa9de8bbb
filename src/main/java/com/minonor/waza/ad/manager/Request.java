/*
 * Sends device, content, point and notice calls to a fixed HTTP API with encrypted request bodies.
 * authenticateDevice performs a two-step handshake that obtains key parts for the other calls.
 * Every other public method stores the caller's parameters and the two key parts in instance
 * fields, then calls sendRequest, which encrypts the parameters, posts them, parses the JSON reply
 * into a Result and decrypts its data. Failures never throw to the caller: they are sent to
 * analytics and an empty Result is returned, so callers must test the result code.
 */
package com.minonor.waza.ad.manager;

import com.minonor.waza.ad.GoogleAnalyticsController;
import com.minonor.waza.ad.model.Parameters;
import com.minonor.waza.ad.model.Result;
import com.minonor.waza.ad.security.Crypto;
import com.minonor.waza.ad.util.HttpRequestUtil;
import com.minonor.waza.ad.util.StringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

public class Request {

    /**
     * These are the key parts and parameters read by the next sendRequest call; each public
     * endpoint method overwrites all three immediately before calling it, so nothing from an
     * earlier call is reused.
     */
    private String publicMod;
    private String publicExp;
    private Parameters parameters;

    private Result sendRequest(String url) {
        Result result = new Result();

        try {
            // The whole parameter set is encrypted with the stored key parts, and device_no is
            // then copied in unencrypted next to the encrypted fields.
            HashMap<String, String> requestBody = Crypto.buildEncryptedBody(parameters,publicMod,publicExp);
            requestBody.put("device_no",parameters.get("device_no"));

            String responseBody = HttpRequestUtil.post(url, requestBody);
            result = new ObjectMapper().readValue(responseBody, Result.class);

            // Data is decrypted only when the result code equals "0000" and both key and data are
            // present; clearing the key afterwards leaves callers only the decrypted data. Any
            // other reply is returned as parsed.
            if ("0000".equals(result.getResult_cd()) && result.getKey() != null && result.getData() != null) {
                result.setData(Crypto.decryptPayload(result.getKey(), result.getData(),publicMod,publicExp));
                result.setKey(null);
            }
        } catch (Exception ex) {
            // Discards any partly filled Result, so callers get an empty one whatever step failed.
            result = new Result();
            GoogleAnalyticsController.getInstance().trackException(ex);
        }

        return result;
    }

    public Result authenticateDevice(Parameters parameters) {
        Result result = new Result();
        try{
            // The first step posts only a fresh auth code, unencrypted; its reply carries auth_no
            // plus the public_mod and public_exp key parts used in the second step.
            String authCode = StringUtil.getNewAuthCode();
            HashMap<String, String> requestBody = new HashMap<>();
            requestBody.put("auth_cd", authCode);
            String responseBody = HttpRequestUtil.post("http://api.rewardhub.example:8104/device/v1/get_device_auth.json", requestBody);

            ObjectMapper objectMapper = new ObjectMapper();
            HashMap map = objectMapper.readValue(responseBody, HashMap.class);

            // A missing result_cd or result_msg throws a NullPointerException here, which the
            // catch turns into an empty Result.
            String result_cd = map.get("result_cd").toString();
            if (!"0000".equals(result_cd)) {
                result.setResult_cd(result_cd);
                result.setResult_msg(map.get("result_msg").toString());
                return result;
            }

            String auth_no = map.get("auth_no").toString();
            String public_mod = map.get("public_mod").toString();
            String public_exp = map.get("public_exp").toString();
            // Adds auth_no to the caller's Parameters object, so it travels both inside the
            // encrypted body and in clear alongside it.
            parameters.put("auth_no",auth_no);
            requestBody = Crypto.buildEncryptedBody(parameters,public_mod,public_exp);
            requestBody.put("auth_no", auth_no);

            responseBody = HttpRequestUtil.post("http://api.rewardhub.example:8104/device/v1/auth_device.json", requestBody);
            result = objectMapper.readValue(responseBody, Result.class);

            // Decrypts with the key parts from the first reply, not with the instance fields,
            // which this method neither reads nor sets.
            if ("0000".equals(result.getResult_cd())){
                result.setData(Crypto.decryptPayload(result.getKey(), result.getData(),public_mod,public_exp));
                result.setKey(null);
            }
        }catch (Exception e){
            result = new Result();
            e.printStackTrace();
            GoogleAnalyticsController.getInstance().trackException(e);
        }

        return result;
    }

    /**
     * Every endpoint method below has the same shape: store the three inputs, then post to that
     * endpoint's path.
     */
    public Result getVersion(Parameters parameters, String publicMod, String publicExp) {
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/version/v1/get_version.json";
        return sendRequest(url);
    }

    public Result getDevice(Parameters parameters,String publicMod,String publicExp) {
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/device/v1/get_device.json";
        return sendRequest(url);
    }

    public Result getContentsListByKind(Parameters parameters,String publicMod,String publicExp){
        // Overwrites cont_kind_cd in the caller's Parameters with a fixed code before sending to
        // the same path getContentsList uses, so the change stays visible to the caller
        // afterwards.
        parameters.put("cont_kind_cd","KND001");
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/contents/v1/get_contents_list.json";
        return sendRequest(url);
    }

    public Result getContentsList(Parameters parameters,String publicMod,String publicExp) {
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/contents/v1/get_contents_list.json";
        return sendRequest(url);
    }

    public Result getBalance(Parameters parameters,String publicMod,String publicExp) {
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/point/v1/get_balance.json";
        return sendRequest(url);
    }

    public  Result registerDevicePin(Parameters parameters,String publicMod,String publicExp){
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/device/v1/register_device_pin.json";
        return sendRequest(url);
    }

    public Result isRegisterPin(Parameters parameters,String publicMod,String publicExp){
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/device/v1/is_register_pin.json";
        return sendRequest(url);
    }

    public Result getNoticeList(Parameters parameters,String publicMod,String publicExp) {
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/notice/v1/get_notice_list.json";
        return sendRequest(url);
    }

    public Result tryAd(Parameters parameters,String publicMod,String publicExp) {
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/contents/v1/try_ad.json";
        return sendRequest(url);
    }

    public Result sendErrorLog(Parameters parameters,String publicMod,String publicExp) {
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/error/v1/error_sendor.json";
        return sendRequest(url);
    }

    public Result insertGcm(Parameters parameters,String publicMod,String publicExp) {
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/device/v1/insertGcm.json";
        return sendRequest(url);
    }

    public Result registerDeviceInfo(Parameters parameters, String publicMod,String publicExp) {
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/device/v1/device_info_register.json";
        return sendRequest(url);
    }

    public Result registerAccount(Parameters parameters, String publicMod, String publicExp){
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/device/v1/registerRekening.json";
        return sendRequest(url);
    }

    /**
     * Like the other endpoints, a network, parse or decrypt failure here yields an empty Result
     * rather than an exception.
     */
    public Result completeIgaWork(Parameters parameters, String publicMod, String publicExp) {
        this.parameters = parameters;
        this.publicMod = publicMod;
        this.publicExp = publicExp;
        String url = "http://api.rewardhub.example:8104/contents/v1/igawork_done.json";
        return sendRequest(url);
    }
}
