/*
 * Routes messages posted to this Handler to IssueDownloader. Each listed what code calls one
 * download step on the held controller, on the looper of the thread that created the Handler. Any
 * other code is ignored.
 */
package jp.co.dalvozo.mcmagazine;

import android.os.Handler;
import android.os.Message;

class ControllerHandler extends Handler {

    final IssueDownloader controller;

    ControllerHandler(IssueDownloader downloader) {
        this.controller = downloader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 4097:
            controller.startDownloads();
            break;
        case 4113:
            controller.fetchIssueList();
            break;
        case 4114:
            controller.fetchIssueInfo();
            break;
        case 4115:
            controller.checkMimetype();
            break;
        case 8193:
            controller.restartIssue();
            break;
        case 8209:
            controller.fetchFirstPage();
            break;
        case 8210:
            controller.fetchFileList();
            break;
        }
    }
}
