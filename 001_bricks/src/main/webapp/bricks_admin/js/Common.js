// Model editor (BricksEditor): functions of the frameset page.

// The main frame has (re)loaded, possibly after an action on the model: redraw the tree and the errors.
function onLoadMain()
{
	var frames = ['tree', 'errors'];
	for(var i=0; i<frames.length; i++)
	{
		var f = top.frames[frames[i]];
		if(f) f.location.reload();
	}
}
