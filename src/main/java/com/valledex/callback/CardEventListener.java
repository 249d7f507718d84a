package com.valledex.callback;

import com.valledex.dto.CardFkxxDto;
import com.valledex.dto.CardGlzkDto;
import com.valledex.dto.CardInfoDto;
import com.valledex.dto.CardLocationDto;
import com.valledex.dto.CardMessageDto;
import com.valledex.dto.CardZdxxDto;
import com.valledex.dto.CardZdxxDto2;

/**
 * Every method here is abstract, so an implementer must supply all of them, even as empty bodies,
 * for any event it ignores.
 */
public interface CardEventListener {
    // 发送A-L的事件通知
    void onSendA(String command, String[] params);
    void onSendB(String command, String[] params);
    void onSendC(String command, String[] params);
    void onSendD(String command, String[] params);
    void onSendE(String command, String[] params);
    void onSendF(String command, String[] params);
    void onSendG(String command, String[] params);
    void onSendH(String command, String[] params);
    void onSendI(String command, String[] params);
    void onSendJ(String command, String[] params);
    void onSendK(String command, String[] params);
    void onSendL(String command, String[] params);
    // 状态变化回调
    void onStatusChanged(int statusType, int status);

    // 卡反馈回调
    void onCardFkxx(CardFkxxDto cardFkxxDto);
    void onCardGlzk(CardGlzkDto cardGlzkDto);
    void onCardInfo(CardInfoDto cardInfoDto);
    /**
     * Despite the plural parameter name, this callback receives a single location object per call.
     */
    void onCardLocation(CardLocationDto cardLocationDtos);
    void onCardMessage(CardMessageDto cardMessageDto);
    void onCardZdxx(CardZdxxDto cardZdxxDto);
    void onCardZdxx2(CardZdxxDto2 cardZdxxDto);

    // 错误回调
    void onError(String errorMessage);

    /**
     * Paged payload delivery: page and pageSize describe where this payload falls in a larger
     * transfer for commandId.
     */
    void onDataReceived(String commandId, int page, int pageSize,
                        String payload);
    void onPairReceived(String msg, String commandId);

    void onReceiveA(String msg, String[] commandId);
    void onPowerChanged(boolean powerNormal);
    /**
     * Unlike onPowerChanged, this also passes the code of the command that accompanied the power
     * report.
     */
    void onPowerChangedCode(boolean powerStatus, int accompanyCommand);

    void onNoticeB(String commandId, String msg);
    void onReceiveB(String msg, String[] commandId);

    void onLockChanged(boolean isLocked);
    void onNoticeC(String commandId, String msg);
    void onReceiveC(String msg, String[] commandId);

    void onRetainChanged(boolean isLocked);
    void onNoticeD(String commandId);
    void onReceiveD(String msg, String[] commandId);
    void onPairD(String commandId, String msg);

    void onNoticeE(String commandId);
    void onReceiveE(String msg, String[] commandId);
    void onTimeout();

    void onNoticeF(String commandId);
    /**
     * Here the first argument is the command id, and the array holds the remaining fields. The
     * order is swapped compared with onReceiveA to onReceiveE.
     */
    void onReceiveF(String commandId, String[] commandId2);

    void onNoticeG(String commandId);
    void onReceiveG(String commandId, String[] commandId2);

    void onNoticeH(String commandId);
    void onReceiveH(String commandId, String[] commandId2);

    void onNoticeI(String commandId);
    void onReceiveI(String commandId, String[] commandId2);

    void onNoticeJ(String commandId);
    void onReceiveJ(String commandId, String[] commandId2);

    void onNoticeK(String commandId);
    void onReceiveK(String commandId, String[] commandId2);

    void onNoticeL(String commandId);
    void onReceiveL(String commandId, String[] commandId2);

    void onNoticeM(String commandId);
    void onReceiveM(String commandId, String[] commandId2);

    void onNoticeN(String commandId);
    void onReceiveN(String commandId, String[] commandId2);

    void onNoticeO(String commandId);
    void onReceiveO(String commandId, String[] commandId2);

    void onNoticeP(String commandId);
    void onReceiveP(String commandId, String[] commandId2);

    void onReceiveQ(String commandId, String[] commandId2);
    void onReceiveR(String commandId, String[] commandId2);
    void onReceiveS(String commandId, String[] commandId2);
    void onReceiveT(String commandId, String[] commandId2);
    void onReceiveU(String commandId, String[] commandId2);
    void onReceiveV(String commandId, String[] commandId2);
    void onReceiveW(String commandId, String[] commandId2);
    void onReceiveX(String commandId, String[] commandId2);
    void onReceiveY(String commandId, String[] commandId2);
    void onReceiveZ(String commandId, String[] commandId2);
}
