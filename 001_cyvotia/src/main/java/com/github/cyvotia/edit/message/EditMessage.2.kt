package com.github.cyvotia.edit.message

/**
 * A message counts as live exactly while deletedAt is unset.
 */
fun EditMessage.isNotDeleted(): Boolean = this.deletedAt == null
