package com.pax.poslink;

import com.pax.poslink.connection.TcpConnection;

/**
 * Gives the process for a comm type: "TCP" here; null for a type it does not know.
 */
public class ProcessFactoryDefault {

    public ProcessBase create(String commType, CommSetting setting) {
        // The match is exact and case-sensitive, so "tcp" gives null. One timeout covers the
        // connect and every read and write.
        if ("TCP".equals(commType)) {
            return new ProcessNormal(new TcpConnection(setting.getDestIP(), setting.getDestPort(),
                    setting.getTimeOut()), setting.getTimeOut());
        }
        return null;
    }
}
