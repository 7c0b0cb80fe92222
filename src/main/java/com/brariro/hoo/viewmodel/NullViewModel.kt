/*
 * Declares no members, so an instance offers only what BaseViewModel provides.
 */
package com.brariro.hoo.viewmodel

import com.brariro.hoo.base.BaseViewModel

class NullViewModel : BaseViewModel() {


}
