package com.beltevan.yunhao.social;

/**
 * Adds no members and behaves exactly like JPushNotification.
 */
public final class JPushNotification_
    extends JPushNotification
{

}
