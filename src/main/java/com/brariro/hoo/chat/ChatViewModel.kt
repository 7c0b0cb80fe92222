/*
 * Declares a view model that adds no members to BaseViewModel.
 */
package com.brariro.hoo.chat

import com.brariro.hoo.base.BaseViewModel

class ChatViewModel : BaseViewModel()
{
}
