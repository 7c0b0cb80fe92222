package com.brariro.hoo.chat

import unnamed.BaseViewModel

/**
 * Adds no state or behaviour of its own beyond BaseViewModel.
 */
class ChatViewModel : BaseViewModel()
{
}
