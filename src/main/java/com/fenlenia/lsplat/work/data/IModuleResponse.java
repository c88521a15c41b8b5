/*
 * Contract for a handler that claims command codes through isMyCmd and processes their JSON
 * replies.
 */
package com.fenlenia.lsplat.work.data;

public interface IModuleResponse {

    public void handle(int realCmd,int requestId,String json,int code);

    public boolean isMyCmd(int cmd);
}
