/*
 * Callback contract for events from a Beidou box and its Bluetooth link: connection changes,
 * online state, user and offline messages, the local user id, location, card data, SOS parameters
 * and app updates. The onBle methods deliver one received sentence type each, with the sender's
 * address and a string array. An implementing class has to provide every method, since none has a
 * default body.
 */
package com.drasalor.tdwt.valledex;

import com.valledex.dto.CardFkxxDto;
import com.valledex.dto.CardInfoDto;
import com.valledex.dto.CardZdxxDto;
import com.valledex.dto.CardZdxxDto2;
import com.drasalor.tdwt.entity.UserMessage;

public interface AgentListener {
    void onBeidouConnectSuccess();
    void onBeidouDisconnectSuccess();
    //收到北斗盒子返回数据信息，并转发到每个页面中，由每个页面做出相应的处理；
    void onBeidouReceived();
    //版本更新
    void onBeidouVersionIsNew();
    //在线/离线状态改变
    void onGetOfflineStateChange(int state,int isregister);
    /**
     * Counterpart of onReceiveOfflineMessage below; both take the same UserMessage type, so the
     * choice of method is the only thing that tells online from offline delivery.
     */
    void onReceiveUserMessage(UserMessage msg);
    // 接收到离线消息数据
    void onReceiveOfflineMessage(UserMessage msg);
    //收到本机用户ID
    void onReceiveBeidouUserId(String msg);
    void onReceiveBeidouDlxxNotReceived();
    void onReceiveBeidouJsxx();
    //收到定位信息；
    void onBeidouLocationReceived(String latitude, String lontitude);
    //收到卡信息(IC)数据信息
    void onReceiveBeidouCardInfo(CardInfoDto cardInfoDto);
    //收到反馈信息
    void onReceiveBeidouFkxx(CardFkxxDto cardFkxxDto);
    /**
     * Overloaded with the next method; the static type of the argument, CardZdxxDto or
     * CardZdxxDto2, selects which one runs.
     */
    void onReceiveBeidouZdxx(CardZdxxDto cardZdxxDto);
    void onReceiveBeidouZdxx(CardZdxxDto2 cardZdxxDto);
    void onReceiveBeidouSOSCS(String begin, String end);
    void onAppUpdate();

    /**
     * Unlike the per-sentence callbacks below, this one carries the data as a single string.
     */
    void onBleDataReceive(String macAddr, String data);
    void onBleBDPOSReceived(String macAddr, String[] data);
    void onBleBDZDXReceived(String macAddr, String[] data);
    void onBleBDBSIReceived(String macAddr, String[] data);
    void onBleBDDLXReceived(String macAddr, String[] data);
    void onBleBDDLCReceived(String macAddr, String[] data);
    void onBleBDTXAReceived(String macAddr, String[] data);
    void onBleBDZTXReceived(String macAddr, String[] data);
    void onBleBDFKIReceived(String macAddr, String[] data);
    void onBleBDVRXReceived(String macAddr, String[] data);
    void onBleBDPRXReceived(String macAddr, String[] data);
    void onBleBDMDXReceived(String macAddr, String[] data);
    void onBleBDRNXReceived(String macAddr, String[] data);
    void onBleBDIDXReceived(String macAddr, String[] data);
    void onBleBDDWRReceived(String macAddr, String[] data);
    void onBleBDFRXReceived(String macAddr, String[] data);
    void onBleBDMSXReceived(String macAddr, String[] data);
    /**
     * The only Bluetooth callback here that takes no device address, only one string.
     */
    void onBleBDRSXReceived(String s);
    void onBleBDHMXReceived(String macAddr, String[] data);
    void onBleBDQDXReceived(String macAddr, String[] data);
    void onBleBDICIReceived(String macAddr, String[] data);
    void onBleCCTXAReceived(String macAddr, String[] data);

    /**
     * This and the following five callbacks are named after standard NMEA 0183 sentence types.
     */
    void onBleGSAReceived(String macAddr, String[] data);

    void onBleGSVReceived(String macAddr, String[] data);

    void onBleGGAReceived(String macAddr, String[] data);

    void onBleRMCReceived(String macAddr, String[] data);

    void onBleGLLReceived(String macAddr, String[] data);

    void onBleZDAReceived(String macAddr, String[] data);
}
