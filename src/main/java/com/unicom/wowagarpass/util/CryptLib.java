package com.unicom.wowagarpass.util;

// 加密工具类，仅作为字段类型使用
public class CryptLib {
}
