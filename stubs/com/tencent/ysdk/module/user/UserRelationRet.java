/**
 * Stand-in for YSDK (com.tencent.ysdk), the platform sign-in and payment SDK; not the real library.
 * A relation (profile) answer; never sent here.
 */
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
