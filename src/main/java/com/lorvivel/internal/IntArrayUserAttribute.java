package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

public class IntArrayUserAttribute extends UserAttribute<int[]> implements TypedMarker<int[]> {

	@Override
	public boolean validate(Object value) throws InvalidUserAttributeException {
		int[] val = (int[]) value;
		if (val == null)
			throw new InvalidUserAttributeException(StringUtils.appendTo(StringUtils.newBuilder("Value can't be null, property: \""), name, "\""));

		if (val.length == 0)
			throw new InvalidUserAttributeException(StringUtils.appendTo(StringUtils.newBuilder("Array value shouldn't be empty, property: \""), name, "\""));

		if (val.length > 100)
			throw new InvalidUserAttributeException(StringUtils.appendTo(StringUtils.newBuilder("Array value length shouldn't be longer then 100 elements, property: \""), name, "\""));
		return true;
	}

	@Override
	public String getDisplayName() {
		int[] array = value;
		StringBuilder theString = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			theString.append(array[i]);
			if (i < array.length - 1) {
				theString.append(",");
			}
		}
		return theString.toString();
	}

	@Override
	public int getDataType() {
		return 2;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}
}
