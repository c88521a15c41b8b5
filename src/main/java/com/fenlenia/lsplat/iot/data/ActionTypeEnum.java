package com.fenlenia.lsplat.iot.data;

/**
 * PTZ actions sent to a device as the ActionType of its PTZActionControl service. The code is
 * action * 2 + cmd, with the actions numbered as the player numbers them (0 zoom wide, 1 zoom
 * tele, 2 up, 3 down, 4 left, 5 right) and cmd 0 to start, 1 to stop.
 */
public enum ActionTypeEnum {
    ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP(0),
    ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP(1),
    ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP(2),
    ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP(3),
    ALI_PTZCONTROLTYPE_UP_START_LSP(4),
    ALI_PTZCONTROLTYPE_UP_STOP_LSP(5),
    ALI_PTZCONTROLTYPE_DOWN_START_LSP(6),
    ALI_PTZCONTROLTYPE_DOWN_STOP_LSP(7),
    ALI_PTZCONTROLTYPE_LEFT_START_LSP(8),
    ALI_PTZCONTROLTYPE_LEFT_STOP_LSP(9),
    ALI_PTZCONTROLTYPE_RIGHT_START_LSP(10),
    ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP(11);

    private final int code;

    ActionTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
