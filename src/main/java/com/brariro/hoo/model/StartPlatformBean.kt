package com.brariro.hoo.model

/**
 *  startPlatform modle
 */
class StartPlatformBean
