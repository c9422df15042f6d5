package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK's environment switch (see PayTask): it keeps the environment that
 * the app chose.
 */
public class EnvUtils {
    private static EnvEnum env = EnvEnum.ONLINE;

    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    public static void setEnv(EnvEnum value) {
        env = value;
    }
}
