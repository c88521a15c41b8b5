/*
 * Contract for a worker that claims command codes and executes them with a JSON payload.
 */
package com.fenlenia.lsplat.work.data;

interface IWork {

    void exec(int cmd, String json);

    boolean isMyCmd(int cmd);
}
