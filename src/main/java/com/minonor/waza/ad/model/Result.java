/*
 * Plain bean of four string properties with getters and setters; key and data share the entry
 * names that Crypto.buildEncryptedBody produces and Crypto.decryptPayload takes apart.
 */
package com.minonor.waza.ad.model;

 public class Result {

	 private String result_cd;
	 private String result_msg;
	 private String key;
	 private String data;

	 public String getData() {
		return data;
	}

	public String getKey() {
		return key;
	}

	public String getResult_cd() {
		return result_cd;
	}

	public String getResult_msg() {
		return result_msg;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setResult_cd(String result_cd) {
		this.result_cd = result_cd;
	}

	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}

  }
