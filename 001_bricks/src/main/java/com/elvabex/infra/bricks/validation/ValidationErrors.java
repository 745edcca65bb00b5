/*
 * Collects validation messages per item id. Items keep the order of their first error, and each
 * item keeps its messages in the order they were added.
 */
package com.elvabex.infra.bricks.validation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The validation messages of a submission, per item.
 */
public class ValidationErrors {

	private LinkedHashMap<String, List<IValidationMessage>> _itemErrors = new LinkedHashMap<String, List<IValidationMessage>>();

	public void addItemError(String iItemId, IValidationMessage iMessage) {
		List<IValidationMessage> errors = _itemErrors.get(iItemId);
		if (errors == null) {
			errors = new ArrayList<IValidationMessage>();
			_itemErrors.put(iItemId, errors);
		}
		errors.add(iMessage);
	}

	/**
	 * An item counts as having errors as soon as one message is added, since entries are never
	 * removed.
	 */
	public boolean hasItemErrors(String iItemId) {
		return _itemErrors.containsKey(iItemId);
	}

	/**
	 * @return the item's messages, never null
	 */
	public List<IValidationMessage> getItemErrors(String iItemId) {
		List<IValidationMessage> errors = _itemErrors.get(iItemId);
		// The empty list for an unknown item is new on each call, so adding to it records nothing.
		return errors == null ? new ArrayList<IValidationMessage>() : errors;
	}

	public boolean hasErrors() {
		return !_itemErrors.isEmpty();
	}
}
