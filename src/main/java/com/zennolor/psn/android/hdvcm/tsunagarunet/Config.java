/*
 * Holds one set of settings as plain strings with a getter and setter for each, and no parsing,
 * validation or defaults. It covers service enable state and expiry, an expiry message, a server
 * info message and a config version. It also holds three STUN servers, each with an address, two
 * ports and an auth value, plus a SIP proxy address and port, SIP auth id, password, service
 * domain, URI and terminal id. Every field starts null and stays null until its setter is called.
 * The class has no access modifier, so only code in this package can create or read it.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

class Config {
	 
	/**
	 * Service enable state and expiry are kept as raw strings, so any comparison or date handling
	 * is done by the caller.
	 */
	private String service_enable;
	private String service_expire;	 
	/**
	 * expire_message is read and written through getExpire_message_message and
	 * setExpire_message_message, not through accessors named after the field.
	 */
	private String expire_message;
	private String server_info_message;
	/**
	 * Each STUN server uses the same four fields: address, port1, port2 and auth. Ports are
	 * strings and must be parsed by whoever uses them.
	 */
	private String stun_server1_addr; 
	private String config_version;
	private String stun_server1_port1;
	private String stun_server1_port2;
	private String stun_server1_auth;
	private String stun_server2_addr;
	private String stun_server2_port1;
	private String stun_server2_port2;
	private String stun_server2_auth;
	private String stun_server3_addr;
	private String stun_server3_port1;
	private String stun_server3_port2;
	private String stun_server3_auth;
	/**
	 * The SIP proxy port is also a string, so a non-numeric value is only detected when a caller
	 * parses it.
	 */
	private String sip_proxy_addr_1; 
	private String sip_proxy_port_1;
	/**
	 * SIP credentials are stored as given, with no copying or masking.
	 */
	private String sip_authid;
	private String sip_pass;
	private String sip_svcdomain; 
	private String sip_uri_1;
	private String terminalid_1;
	
	/**
	 * Accessors simply return or replace the field. A setter accepts null and any string,
	 * including an empty one.
	 */
	public String getService_enable() {
		return service_enable;
	}
	public void setService_enable(String service_enable) {
		this.service_enable = service_enable;
	}
	public String getService_expire() {
		return service_expire;
	}
	public void setService_expire(String service_expire) {
		this.service_expire = service_expire;
	}
	public String getExpire_message_message() {
		return expire_message;
	}
	public void setExpire_message_message(String expire_message) {
		this.expire_message = expire_message;
	}
	public String getServer_info_message() {
		return server_info_message;
	}
	public void setServer_info_message(String server_info_message) {
		this.server_info_message = server_info_message;
	}
	public String getStun_server1_addr() {
		return stun_server1_addr;
	}
	public void setStun_server1_addr(String stun_server1_addr) {
		this.stun_server1_addr = stun_server1_addr;
	}
	public String getConfig_version() {
		return config_version;
	}
	public void setConfig_version(String config_version) {
		this.config_version = config_version;
	}
	public String getStun_server1_port1() {
		return stun_server1_port1;
	}
	public void setStun_server1_port1(String stun_server1_port1) {
		this.stun_server1_port1 = stun_server1_port1;
	}
	public String getStun_server1_port2() {
		return stun_server1_port2;
	}
	public void setStun_server1_port2(String stun_server1_port2) {
		this.stun_server1_port2 = stun_server1_port2;
	}
	public String getStun_server1_auth() {
		return stun_server1_auth;
	}
	public void setStun_server1_auth(String stun_server1_auth) {
		this.stun_server1_auth = stun_server1_auth;
	}
	public String getStun_server2_addr() {
		return stun_server2_addr;
	}
	public void setStun_server2_addr(String stun_server2_addr) {
		this.stun_server2_addr = stun_server2_addr;
	}
	public String getStun_server2_port1() {
		return stun_server2_port1;
	}
	public void setStun_server2_port1(String stun_server2_port1) {
		this.stun_server2_port1 = stun_server2_port1;
	}
	public String getStun_server2_port2() {
		return stun_server2_port2;
	}
	public void setStun_server2_port2(String stun_server2_port2) {
		this.stun_server2_port2 = stun_server2_port2;
	}
	public String getStun_server2_auth() {
		return stun_server2_auth;
	}
	public void setStun_server2_auth(String stun_server2_auth) {
		this.stun_server2_auth = stun_server2_auth;
	}
	public String getStun_server3_addr() {
		return stun_server3_addr;
	}
	public void setStun_server3_addr(String stun_server3_addr) {
		this.stun_server3_addr = stun_server3_addr;
	}
	public String getStun_server3_port1() {
		return stun_server3_port1;
	}
	public void setStun_server3_port1(String stun_server3_port1) {
		this.stun_server3_port1 = stun_server3_port1;
	}
	public String getStun_server3_port2() {
		return stun_server3_port2;
	}
	public void setStun_server3_port2(String stun_server3_port2) {
		this.stun_server3_port2 = stun_server3_port2;
	}
	public String getStun_server3_auth() {
		return stun_server3_auth;
	}
	public void setStun_server3_auth(String stun_server3_auth) {
		this.stun_server3_auth = stun_server3_auth;
	}
	public String getSip_proxy_addr_1() {
		return sip_proxy_addr_1;
	}
	public void setSip_proxy_addr_1(String sip_proxy_addr_1) {
		this.sip_proxy_addr_1 = sip_proxy_addr_1;
	}
	public String getSip_proxy_port_1() {
		return sip_proxy_port_1;
	}
	public void setSip_proxy_port_1(String sip_proxy_port_1) {
		this.sip_proxy_port_1 = sip_proxy_port_1;
	}
	public String getSip_authid() {
		return sip_authid;
	}
	public void setSip_authid(String sip_authid) {
		this.sip_authid = sip_authid;
	}
	public String getSip_pass() {
		return sip_pass;
	}
	public void setSip_pass(String sip_pass) {
		this.sip_pass = sip_pass;
	}
	public String getSip_svcdomain() {
		return sip_svcdomain;
	}
	public void setSip_svcdomain(String sip_svcdomain) {
		this.sip_svcdomain = sip_svcdomain;
	}
	public String getSip_uri_1() {
		return sip_uri_1;
	}
	public void setSip_uri_1(String sip_uri_1) {
		this.sip_uri_1 = sip_uri_1;
	}
	public String getTerminalid_1() {
		return terminalid_1;
	}
	public void setTerminalid_1(String terminalid_1) {
		this.terminalid_1 = terminalid_1;
	}	 
}
