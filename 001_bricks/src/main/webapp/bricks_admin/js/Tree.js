// Model editor (BricksEditor): the tree frame.

// Fetches the model as XML from url?frame=xmltree and draws its objects as nested lists, each one
// linking to its page url?frame=main&eltid=<id path> in the main frame. iconsPath: the editor's icons folder.
function initTree(url, iconsPath)
{
	var req = new XMLHttpRequest();
	req.open('GET', url + '?frame=xmltree', true);
	req.onreadystatechange = function()
	{
		if(req.readyState != 4 || !req.responseXML) return;
		var ul = document.createElement('ul');
		addTreeNode(ul, req.responseXML.documentElement, '', url);
		document.body.innerHTML = '';
		document.body.appendChild(ul);
	};
	req.send(null);
}

// Appends the view of an 'object' or 'attr' node (and of its children) to a list.
function addTreeNode(iList, iNode, iParentPath, url)
{
	var path = iParentPath + '/' + iNode.getAttribute('id');
	var li = document.createElement('li');
	var label;
	if(iNode.nodeName == 'object')
	{
		label = document.createElement('a');
		label.href = url + '?frame=main&eltid=' + path;
		label.target = 'main';
	}
	else
	{
		label = document.createElement('span');
		label.className = 'attr';
	}
	label.appendChild(document.createTextNode(iNode.getAttribute('name')));
	if(iNode.getAttribute('details')) label.title = iNode.getAttribute('details');
	li.appendChild(label);
	var ul = document.createElement('ul');
	for(var child = iNode.firstChild; child != null; child = child.nextSibling)
	{
		if(child.nodeType == 1) addTreeNode(ul, child, path, url);
	}
	if(ul.firstChild) li.appendChild(ul);
	iList.appendChild(li);
}
