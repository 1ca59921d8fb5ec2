/*
 * Stand-in for com.tencent.connect.auth.QQAuth of the QQ open SDK, which no registry here serves. Its only caller
 * (QqEntry) uses it as the type of a field and calls nothing on it.
 */
package com.tencent.connect.auth;

public class QQAuth {
}
