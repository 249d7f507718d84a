/*
 * Two-value enum; callers send the constant's name, so renaming a constant changes the pay type
 * the server receives.
 */
package com.drasalor.tdwt.entity.Enum;

/**
 * Payment channel chosen on the pay screen. The constant name is what goes to the server as the
 * pay type (type.toString()), e.g. "WX" or "ALIPAY".
 */
public enum PayType {
    WX,     //微信支付
    ALIPAY, //支付宝支付
}
