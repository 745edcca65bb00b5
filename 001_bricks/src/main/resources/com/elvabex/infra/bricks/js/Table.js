// Table view scripts, served through the 'res' selector.

// Posts the table's form (storing the selection), then the table's submit goes to href.
function Table_submitAndNavigate(formName, href) {
	var form = document.forms[formName];
	form.elements['redirect_href'].value = href;
	form.submit();
}

// Submits the filters of a table when Return is pressed in a text filter.
function TextFilter_sumbitOnReturn(event) {
	var key = event.keyCode ? event.keyCode : event.which;
	if (key == 13) {
		var input = event.target ? event.target : event.srcElement;
		input.form.submit();
	}
}

// Empties a text filter and submits the table's form.
function TextFilter_clear(formName, inputName) {
	var form = document.forms[formName];
	form.elements[inputName].value = '';
	form.submit();
}
