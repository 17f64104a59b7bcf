/*
 * Carries one access point's settings as 23 values: 18 strings, 4 ints and a boolean. All of them
 * are supplied at once through a single positional constructor and are then read or replaced
 * through getter and setter pairs. No setter checks its input, and no field is derived from
 * another. toString renders every field into one line.
 */
package com.pax.poslink.entity;

public class ApnInfo {

    /**
     * Ports such as port and mmsport are kept as strings, so no numeric range is applied;
     * authType, bearer, current and id are plain ints with no bounds.
     */
    private String apn;
    private int authType;
    private int bearer;
    private boolean carrierEnabled;
    private int current;
    private int id;
    private String mcc;
    private String mmsc;
    private String mmsport;
    private String mmsproxy;
    private String mnc;
    private String mvnoMatchData;
    private String mvnoType;
    private String name;
    private String numeric;
    private String password;
    private String port;
    private String protocol;
    private String proxy;
    private String roamingProtocol;
    private String server;
    private String type;
    private String user;

    /**
     * Assigns all 23 arguments by position. Because 18 of them are strings, swapping two string
     * arguments such as proxy and port still compiles and stores each value in the other's field.
     * There is no no-argument constructor, so every instance is built with every value at once.
     */
    public ApnInfo(String apn, int authType, int bearer, boolean carrierEnabled, int current, int id, String mcc, String mmsc, String mmsport, String mmsproxy, String mnc, String mvnoMatchData, String mvnoType, String name, String numeric, String password, String port, String protocol, String proxy, String roamingProtocol, String server, String type, String user) {
        this.apn = apn;
        this.authType = authType;
        this.bearer = bearer;
        this.carrierEnabled = carrierEnabled;
        this.current = current;
        this.id = id;
        this.mcc = mcc;
        this.mmsc = mmsc;
        this.mmsport = mmsport;
        this.mmsproxy = mmsproxy;
        this.mnc = mnc;
        this.mvnoMatchData = mvnoMatchData;
        this.mvnoType = mvnoType;
        this.name = name;
        this.numeric = numeric;
        this.password = password;
        this.port = port;
        this.protocol = protocol;
        this.proxy = proxy;
        this.roamingProtocol = roamingProtocol;
        this.server = server;
        this.type = type;
        this.user = user;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public int getBearer() {
        return bearer;
    }

    public void setBearer(int bearer) {
        this.bearer = bearer;
    }

    public boolean isCarrierEnabled() {
        return carrierEnabled;
    }

    public void setCarrierEnabled(boolean carrierEnabled) {
        this.carrierEnabled = carrierEnabled;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMmsc() {
        return mmsc;
    }

    public void setMmsc(String mmsc) {
        this.mmsc = mmsc;
    }

    public String getMmsport() {
        return mmsport;
    }

    public void setMmsport(String mmsport) {
        this.mmsport = mmsport;
    }

    public String getMmsproxy() {
        return mmsproxy;
    }

    public void setMmsproxy(String mmsproxy) {
        this.mmsproxy = mmsproxy;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getMvnoMatchData() {
        return mvnoMatchData;
    }

    public void setMvnoMatchData(String mvnoMatchData) {
        this.mvnoMatchData = mvnoMatchData;
    }

    /**
     * The accessor names use mvno_type while the field is mvnoType; callers must use getMvno_type,
     * since no getMvnoType method exists.
     */
    public String getMvno_type() {
        return mvnoType;
    }

    /**
     * Stores into mvnoType; the parameter name mvno_type follows the method name, not the field
     * name.
     */
    public void setMvno_type(String mvno_type) {
        this.mvnoType = mvno_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    /**
     * Returns the stored password as given; the same value also appears in the toString output.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getRoamingProtocol() {
        return roamingProtocol;
    }

    public void setRoamingProtocol(String roamingProtocol) {
        this.roamingProtocol = roamingProtocol;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Builds one line whose labels are snake_case (authtype, carrier_enabled, mvno_match_data,
     * mvno_type, roaming_protocol) and so differ from the Java field names. String values are
     * wrapped in single quotes, while the four ints and the boolean are not. A null string prints
     * inside the quotes as null: a null apn gives apn='null', which cannot be told apart from the
     * literal text null.
     */
    @Override
    public String toString() {
        return "ApnInfo{" +
                "apn='" + apn + '\'' +
                ", authtype=" + authType +
                ", bearer=" + bearer +
                ", carrier_enabled=" + carrierEnabled +
                ", current=" + current +
                ", id=" + id +
                ", mcc='" + mcc + '\'' +
                ", mmsc='" + mmsc + '\'' +
                ", mmsport='" + mmsport + '\'' +
                ", mmsproxy='" + mmsproxy + '\'' +
                ", mnc='" + mnc + '\'' +
                ", mvno_match_data='" + mvnoMatchData + '\'' +
                ", mvno_type='" + mvnoType + '\'' +
                ", name='" + name + '\'' +
                ", numeric='" + numeric + '\'' +
                ", password='" + password + '\'' +
                ", port='" + port + '\'' +
                ", protocol='" + protocol + '\'' +
                ", proxy='" + proxy + '\'' +
                ", roaming_protocol='" + roamingProtocol + '\'' +
                ", server='" + server + '\'' +
                ", type='" + type + '\'' +
                ", user='" + user + '\'' +
                '}';
    }
}
