package com.fenlenia.lsplat.iot.linkvisual.devmodel.bean;

import java.util.Map;

/**
 * A call of one service of a device's thing model: which device, which service, with which
 * arguments.
 */
public class InvokeServiceRequest {

    private String iotId;
    private String identifier;
    private Map<String, Object> args;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    public void setArgs(Map<String, Object> args) {
        this.args = args;
    }
}
