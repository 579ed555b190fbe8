package com.fenreren.support.net;

/**
 * Multicast specific native methods.
 */
public interface IMulticastSocketChannel extends IChannel {

}
