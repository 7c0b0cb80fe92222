package com.brariro.hoo.model

/**
 * upgrade is an Int flag, not a Boolean; description and downloadurl are never null.
 */
data class UpgradeBean(
     val description: String,//升级描述
     val downloadurl: String,//下载地址
     val upgrade: Int//是否升级
)
