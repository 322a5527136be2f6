package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The servers to use: the message (TCP) servers as "host:port" and the file servers as base URLs,
 * main one first.
 */
public class AvailableServerResult extends BaseResult {
    @JSONField(name = "tcp_servers")
    public String[] tcpServers;
    @JSONField(name = "file_servers")
    public String[] fileServers;
}
