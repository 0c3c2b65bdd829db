// Stand-in for the RongCloud chat SDK, whose cloud can't be had here: a push notification; with no cloud, none is ever pushed.
package io.rong.push.notification;

public class PushNotificationMessage {
}
