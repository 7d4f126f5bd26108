package com.gardara.blackeye.bean;

/**
 * 个人信息 (MyFragment 只创建它; 个人信息保存在 SharedPreferences 里)。
 */
public class MyInfoBean {
}
